// Browser client of the phonebook REST service (api, api/{id}).
angular.module('phonebook', []).controller('PhonebookController', ['$scope', '$http', function ($scope, $http) {
  $scope.entries = [];
  $scope.form = {};

  function failed(response) {
    $scope.error = response.status === 507 ? 'The phonebook is full.' : 'Request failed (' + response.status + ').';
  }

  function load() {
    $http.get('api').then(function (response) {
      $scope.entries = response.data.entries;
      $scope.error = null;
    }, failed);
  }

  $scope.edit = function (entry) {
    $scope.form = angular.copy(entry);
  };

  $scope.save = function () {
    var request = $scope.form.id ? $http.put('api/' + $scope.form.id, $scope.form) : $http.post('api', $scope.form);
    request.then(function () {
      $scope.form = {};
      load();
    }, failed);
  };

  $scope.remove = function (entry) {
    $http.delete('api/' + entry.id).then(load, failed);
  };

  load();
}]);
